/*
 * Holds one auto-change album row as DbHelper reads and writes it, and builds the one-line summary
 * shown for it.
 */
package com.eldalia.hotgirlwallpapersphoto;

/**
 * One auto-change album. typeTimer: 0 minutes, 1 hours, 2 days. typeChange: 0 home screen,
 * 1 lock screen, 2 both.
 */
public class AutoChangeItem {
    /**
     * Indexed by typeTimer, so getDescription() works only for 0, 1 and 2; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] UNITS = {"minute", "hour", "day"};

    private int id;
    private String title;
    private String path;
    private int count;
    private int time;
    private int typeTimer;
    private boolean randomOrder;
    private int typeChange;
    private boolean playStatus;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getTypeTimer() {
        return typeTimer;
    }

    public void setTypeTimer(int typeTimer) {
        this.typeTimer = typeTimer;
    }

    public boolean getRandomOrder() {
        return randomOrder;
    }

    public void setRandomOrder(boolean randomOrder) {
        this.randomOrder = randomOrder;
    }

    public int getTypeChange() {
        return typeChange;
    }

    public void setTypeChange(int typeChange) {
        this.typeChange = typeChange;
    }

    public boolean getPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(boolean playStatus) {
        this.playStatus = playStatus;
    }

    // e.g. "2 photos, every 15 minutes"
    public String getDescription() {
        // The two plurals are chosen independently: count 1, time 30, typeTimer 1 gives "1 photo,
        // every 30 hours", and count 5, time 1, typeTimer 2 gives "5 photos, every 1 day".
        return count + (count == 1 ? " photo" : " photos") + ", every " + time + " "
                + UNITS[typeTimer] + (time == 1 ? "" : "s");
    }
}
