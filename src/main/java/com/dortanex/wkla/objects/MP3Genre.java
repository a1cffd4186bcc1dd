package com.dortanex.wkla.objects;

/* A genre of the catalogue and the addresses of its artists, songs and archive */
public class MP3Genre {

	/**
	 * All four start as empty strings rather than null.
	 */
	public String title = "";
	public String artists = "";
	public String songs = "";
	public String archive = "";

}
