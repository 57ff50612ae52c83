package com.velbevik.dao.services;

/** The Interface StatusSource. */
interface StatusSource{
	
	/** Get the status. 
	 * @return the status. */
	public int getStatus();
}
