/*
 * Generic single-argument function that maps a T to an R.
 */
package lib.functions;

/**
 * 单参函数。
 */
public interface Function1<T, R> {
    R apply(T t);
}
