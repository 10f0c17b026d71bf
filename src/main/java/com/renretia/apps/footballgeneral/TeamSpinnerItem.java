/*
 * Holds the id, shown name and logo guid that TeamSpinnerAdapter reads; only the id is public.
 */
package com.renretia.apps.footballgeneral;

/**
 * An entry of the team spinner.
 */
public class TeamSpinnerItem {

    public String team_id;
    String team_name;
    String logo_guid;

    public TeamSpinnerItem(String teamId, String name, String logoGuid) {
        team_id = teamId;
        team_name = name;
        logo_guid = logoGuid;
    }
}
