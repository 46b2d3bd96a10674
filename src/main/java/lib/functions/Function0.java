/*
 * Generic callback that takes no argument and returns a value of type R.
 */
package lib.functions;

/**
 * 无参函数。
 */
public interface Function0<R> {
    R call();
}
