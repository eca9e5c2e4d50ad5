/*
 * Reports one session setting: whether unknown parameters are ignored.
 */
package com.norbevia.validator.common;

public interface IVerifyAgent
{
    public boolean ignoreUnknownParameters();
}
