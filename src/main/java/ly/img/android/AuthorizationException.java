/*
 * Unchecked exception carrying the reason license authorization failed.
 */
package ly.img.android;

public class AuthorizationException extends RuntimeException {

    public AuthorizationException(String message) {
        super(message);
    }

}
