/*
 * Implements the empty authentication service interface without adding any behaviour of its own.
 */
package com.veltavio.smartonepass.auth.impl;

import com.veltavio.smartonepass.auth.IAuthService;

public class ATAuthService implements IAuthService {}
