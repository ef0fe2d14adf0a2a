/*
 * Two-case result type: the private constructor leaves Success, carrying data, and Error, carrying
 * an exception, as its subclasses, and callers tell them apart with instanceof as LoginRepository
 * does.
 */
package data;

public class Result<T> {

    @Override
    public String toString() {
        if (this instanceof Success) {
            return "Success[data=" + ((Success<?>) this).getData().toString() + "]";
        } else if (this instanceof Error) {
            return "Error[exception=" + ((Error) this).getException().toString() + "]";
        }
        // Neither subclass reaches this line, so it applies only to a bare Result.
        return "";
    }

    private Result() {} // 保持构造器为私有，相当于抽象类,不允许实例化，只能通过文中成功类和错误类创建对象。

    public final static class Success<T> extends Result { //final 表示这个类不能被继承
        private T data;

        public Success(T data) {
            this.data = data;
        }

        public T getData() {
            return this.data;
        }
    }

    public final static class Error extends Result {
        private Exception exception;

        public Error(Exception exception) {
            this.exception = exception;
        }

        public Exception getException() {
            return this.exception;
        }
    }
}
