/*
 * Declares an empty marker interface for authentication services, with no methods to implement.
 */
package com.veltavio.smartonepass.auth;

public interface IAuthService {}
