// Stands in for the ad service's AdRequest; nothing is requested from the network.
package com.google.ads;

public class AdRequest
{
	boolean testing;

	public void setTesting(boolean testing)
	{
		this.testing = testing;
	}
}
