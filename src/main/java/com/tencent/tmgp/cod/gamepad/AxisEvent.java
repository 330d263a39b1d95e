/*
 * Mutable holder for one gamepad axis snapshot (an index, a timestamp, hat, trigger and two stick
 * axis values, plus the MotionEvent they came with), each read and written through a plain getter
 * and setter pair with no checks.
 */
package com.tencent.tmgp.cod.gamepad;

import android.view.MotionEvent;

public class AxisEvent {
    /**
     * Every field keeps the Java default of 0, 0f or null until its setter runs, so a getter
     * called first returns that default.
     */
    private long eventTime;
    private int gamepadIndex;
    private float hatX;
    private float hatY;
    private float l2;
    private float left3DX;
    private float left3DY;
    /**
     * Holds the same reference passed to the setter, so later changes to that MotionEvent object
     * show through the getter.
     */
    private MotionEvent montionEvent;
    private float r2;
    private float right3DRZ;
    private float right3DZ;

    public long getEventTime() {
        return this.eventTime;
    }

    public int getGamepadIndex() {
        return this.gamepadIndex;
    }

    public float getHatX() {
        return this.hatX;
    }

    public float getHatY() {
        return this.hatY;
    }

    public float getL2() {
        return this.l2;
    }

    public float getLeft3DX() {
        return this.left3DX;
    }

    public float getLeft3DY() {
        return this.left3DY;
    }

    public MotionEvent getMontionEvent() {
        return this.montionEvent;
    }

    public float getR2() {
        return this.r2;
    }

    public float getRight3DRZ() {
        return this.right3DRZ;
    }

    public float getRight3DZ() {
        return this.right3DZ;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public void setGamepadIndex(int gamepadIndex) {
        this.gamepadIndex = gamepadIndex;
    }

    public void setHatX(float hatX) {
        this.hatX = hatX;
    }

    public void setHatY(float hatY) {
        this.hatY = hatY;
    }

    public void setL2(float l2) {
        this.l2 = l2;
    }

    /**
     * Values are stored unclamped; any float, including NaN, comes back unchanged.
     */
    public void setLeft3DX(float left3dx) {
        this.left3DX = left3dx;
    }

    public void setLeft3DY(float left3dy) {
        this.left3DY = left3dy;
    }

    /**
     * No null check, so null is stored and returned as is.
     */
    public void setMontionEvent(MotionEvent montionEvent) {
        this.montionEvent = montionEvent;
    }

    public void setR2(float r2) {
        this.r2 = r2;
    }

    public void setRight3DRZ(float right3drz) {
        this.right3DRZ = right3drz;
    }

    public void setRight3DZ(float right3dz) {
        this.right3DZ = right3dz;
    }
}
