/*
 * Plain data holder for a point of interest with an address and name, plus a fixed default rank,
 * empty tags and a generated id.
 */
package com.velreren.gzb.location.data;

public class FakePoi {
    public FakePoi(String addr, String name) {
        this.addr = addr;
        this.name = name;
    }

    public String addr;
    public String name;
    public double rank = 0.99;
    public String tags = "";
    /**
     * The id is the creation time in milliseconds as text, so two objects built in the same
     * millisecond share an id.
     */
    public String id = System.currentTimeMillis() + "";

    @Override
    public String toString() {
        return "FakePoi{" +
                "id='" + id + '\'' +
                ", addr='" + addr + '\'' +
                ", name='" + name + '\'' +
                ", rank=" + rank +
                ", tags='" + tags + '\'' +
                '}';
    }
}
