package com.cylebex;

/**
 * General application exception class carrying a message, a code and an optional
 * wrapped exception, used for handling and proper exiting in the main function.
 */

public class AppException extends RuntimeException 
{
    /**
     * This is a fixed serialization id; changing it breaks reading previously serialized
     * instances.
     */
    private static final long serialVersionUID = -5156240301750512584L;

    /**
     * This is separate from Throwable's own cause, so getCause() does not return the wrapped
     * exception; use getWrappedException.
     */
    private Exception cause = null;
    /**
     * Defaults apply when a shorter constructor is used: code 0 and no wrapped exception.
     */
    private String message  = "";
    private int    code     = 0;

    /**
     * Constructs a new instance of the AppException class
     * @param message is runtime error message
     * @param code is error code
     * @param cause is the wrapped exception
     */
    public AppException(String message, int code, Exception cause)
    {
        this.message = message;
        this.code    = code;
        this.cause   = cause;
    }

    /**
     * Constructs a new instance of the AppException class, but no wrapped exception
     * provided.
     * @param message is runtime error message
     * @param code is error code
     */
    public AppException(String message, int code)
    {
        this.message = message;
        this.code    = code;
    }

    /**
     * Constructs a new instance of the AppException class, but no wrapped exception or
     * code provided.
     * @param message is runtime error message
     */
    public AppException(String message)
    {
        this.message = message;
    }

    /**
     * Gets the wrapped exception of the exception object
     * @return Exception object
     */
    public final Exception getWrappedException() { return this.cause; }

    /**
     * Gets the current code for the exception object
     * @return  integer contains the set from construction
     */
    public final int getCode() { return this.code; }

    /**
     * Gets the current message for the exception object
     * @return  string contains the message set from construciton
     */
    @Override
    public String getMessage() { return this.message; }
}
