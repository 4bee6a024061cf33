package com.elnolia.core;

/**
 * Collects the visualizer levels: how many flowers were added and the last level.
 */
public class FlowerBuilder {
	private int count;
	private int lastLevel;

	public void addFlower(int level) {
		count++;
		lastLevel = level;
	}
}
