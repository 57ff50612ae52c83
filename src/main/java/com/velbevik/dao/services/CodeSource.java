package com.velbevik.dao.services;

/** The Interface CodeSource. */
interface CodeSource{
	
    /** Get the code.
     * @return the code. */
    public int getCode();
}
