package com.cysanix.smarttouch.sem.tools.dao;

import java.io.Serializable;

/** Base of the library's data holders. */
public abstract class AbstractDao implements Serializable {
	private static final long serialVersionUID = 1L;
}
