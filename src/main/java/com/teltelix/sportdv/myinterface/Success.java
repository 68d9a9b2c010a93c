/*
 * Single-method callback that hands one String to its implementer.
 */
package com.teltelix.sportdv.myinterface;

public interface Success	{
	public void run(String string);
}
