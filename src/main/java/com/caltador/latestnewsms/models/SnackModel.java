/*
 * Holds three int values (message, color and duration), set together through the constructor or
 * one at a time by setters. With no arguments, all three stay zero.
 */
package com.caltador.latestnewsms.models;

public class SnackModel {
    int message;
    int color;
    int duration;

    public SnackModel() { }

    public SnackModel(int message, int color, int duration) {
        this.message = message;
        this.color = color;
        this.duration = duration;
    }

    public int getMessage() { return message; }
    public int getColor() { return color; }
    public int getDuration() { return duration; }

    public void setMessage(int message) { this.message = message; }
    public void setColor(int color) { this.color = color; }
    public void setDuration(int duration) { this.duration = duration; }
}
