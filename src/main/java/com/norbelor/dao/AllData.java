package com.norbelor.dao;

/**
 * Holds the crossover combine state; both entries in the flag array start false.
 */
public class AllData {

	// crossover start
	public byte combineState_Crossover = 0;
	public boolean[] combineState_Crossover_front_rear = { false, false };
	// crossover end

}
