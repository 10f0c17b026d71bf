package com.renretia.apps.argentina.free;

import com.renretia.apps.footballgeneral.contracts.Standings;

import java.util.ArrayList;

public class ScoreboardArrayList extends ArrayList<Standings> {
	/**
	 * Linear search matching getIdTeam() against teamId; returns the first match, or null if there is
	 * none.
	 */
	public Standings getFromTeamId(String teamId) {
		for (int i = 0; i < size(); i++) {
			if (get(i).getIdTeam().equals(teamId)) {
				return get(i);
			}
		}
		return null;
	}			
}
