package unnamed;

/** JSON that GsonCodec could not decode. */
public class CodecException extends RuntimeException {

    /**
     * Unchecked, so decode callers need no throws clause.
     */
    public CodecException(Throwable cause) {
        super(cause);
    }
}
