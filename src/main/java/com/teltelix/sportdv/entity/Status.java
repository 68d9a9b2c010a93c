/*
 * Holds five status settings as public ints, each starting at -1.
 */
package com.teltelix.sportdv.entity;

/**
 * 状态类
 */
public class Status {
	public int movie_size = -1;
	public int cyclic_time = -1;
	public int capture_size = -1;
	public int movie_audio = -1;
	public int movie_gsensor = -1;
}
