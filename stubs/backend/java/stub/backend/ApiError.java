/* Stand-in for the app's backend (for tests and the local start): an error answer, {"Message": text} or an empty body when text is null. */
package stub.backend;

final class ApiError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    final int status;

    ApiError(int status, String message) {
        super(message);
        this.status = status;
    }
}
