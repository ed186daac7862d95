/*
 * Groups games, series and leagues with a version number for Gson, which writes them under the
 * upper-case keys VER, LEAGUES, SERIES and GAMES.
 */
package me.syrovio.bowlingscorekeeper.items;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Scorebook {
    /**
     * Stores the given list references as they are.
     */
    public Scorebook(List<Game> games, List<Series> series, List<League> leagues, int version) {
        this.games = games;
        this.series = series;
        this.leagues = leagues;
        this.version = version;
    }

    @SerializedName("VER")
    public int version;
    @SerializedName("LEAGUES")
    public List<League> leagues;
    @SerializedName("SERIES")
    public List<Series> series;
    @SerializedName("GAMES")
    public List<Game> games;
}
