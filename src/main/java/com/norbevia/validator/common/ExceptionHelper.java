/*
 * Builds and throws ValidatorException and VerifyException instances from a cause and Message or
 * Messages text. Every method ends in a throw, so none returns normally. The single-Message
 * overloads wrap their argument in a one-element Messages before delegating.
 */
package com.norbevia.validator.common;

import com.norbevia.validator.api.ValidatorException;
import com.norbevia.validator.api.VerifyException;

public class ExceptionHelper
{
    
    /**
     * Used by the cause-only paths, so the exception text comes from the Throwable constructor,
     * which takes it from cause.toString(), and not from any Messages.
     */
    private static void throwValidatorCauseOnly(
        Throwable   cause) throws ValidatorExceptionImpl
    {
        throw new ValidatorExceptionImpl(cause);
    }
    
    public static void throwValidator(
        Message     message) throws ValidatorException
    {
        throwValidator(null, new Messages(message));
    }

    public static void throwValidator(
        Messages    messages) throws ValidatorException
    {
        throwValidator(null, messages);
    }

    public static void throwValidator(
        Throwable   cause) throws ValidatorException
    {
        throwValidatorCauseOnly(cause);
    }

    public static void throwValidator(
        Throwable   cause,
        Message     message) throws ValidatorException
    {
        throwValidator(cause, new Messages(message));
    }

    /**
     * Picks the constructor by which arguments are null: neither gives a bare exception, messages
     * alone give text, cause alone goes to the cause-only path, and both give text plus cause. For
     * example, new Message("invalid property", "property", "7") yields "invalid property", a
     * newline, then three spaces and "property: 7".
     */
    public static void throwValidator(
        Throwable   cause,
        Messages    messages) throws ValidatorException
    {
        if(cause == null)
        {
            if(messages == null)
            {
                throw new ValidatorExceptionImpl();
            }
            else
            {
                throw new ValidatorExceptionImpl(messages.toString());
            }
        }
        else
        {
            if(messages == null)
            {
                throwValidatorCauseOnly(cause);
            }
            else
            {
                throw new ValidatorExceptionImpl(messages.toString(), cause);
            }
        }
    }
    
    public static void throwVerify(
        Throwable   cause,
        Message     message) throws VerifyException
    {
        throwVerify(cause, new Messages(message));
    }

    public static void throwVerify(
        Messages    messages) throws VerifyException
    {
        // A null Messages becomes null text rather than the "no messages" that an empty Messages
        // renders; the last constructor argument is always null here.
        throw new VerifyExceptionImpl((messages == null) ? null : messages.toString(), null);
    }

    public static void throwVerify(
        Throwable   cause,
        Messages    messages) throws VerifyException
    {
        throw new VerifyExceptionImpl(cause, (messages == null) ? null : messages.toString(), null);
    }
    
    /**
     * Throws a verify exception with failure details and validator details, no cause is present
     */
    
    public static void throwVerify(
        Messages    failureMessages,
        Messages    validatorMessages) throws VerifyException
    {
        // Each list is rendered on its own, and a null list is passed as null.
        throw     new VerifyExceptionImpl((failureMessages == null) ? null : failureMessages.toString(), 
                                            (validatorMessages == null) ? null : validatorMessages.toString());
    }
}
