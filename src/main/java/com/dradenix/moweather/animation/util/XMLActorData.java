/*
 * Mutable holder for one actor element of a scene XML. AnimationUtil's two parsers fill it through
 * the setters and add it to XMLSceneData's actor list. Each field mirrors one attribute, such as
 * common_layer, startX or need_wait. For resource scenes an absent number is stored as -1 and an
 * absent boolean as false, while the file parser throws on an absent number and drops the whole
 * file. Fields keep Java defaults (0, 0f, false, null) until a setter runs.
 */
package com.dradenix.moweather.animation.util;

import java.util.ArrayList;

public class XMLActorData {
	private int layer;
	private float rotatePosX;
	private float rotatePosY;
	private float scale;
	private int speed;
	private String type;
	/**
	 * Filled from the actor's name children in document order; the parsers always pass a new list,
	 * which is empty when the actor has no such children.
	 */
	private ArrayList<String> actorNames;
	public void setType(String type) {
		this.type = type;
	}
	public void setSpeed(int speed) {
		this.speed = speed;
	}
	public void setLayer(int layer) {
		this.layer = layer;
	}
	public void setScale(float scale) {
		this.scale = scale;
	}
	public void setRotatePosX(float rotatePosX) {
		this.rotatePosX = rotatePosX;
	}
	public void setRotatePosY(float rotatePosY) {
		this.rotatePosY = rotatePosY;
	}

	/**
	 * Placement, timing and scaling values for the actor; each one is set from the attribute of
	 * the same name, or from its snake_case form for the booleans and scale_ratio.
	 */
	private int count;
	private float startX;
	private float startY;
	private float endX;
	private float endY;
	private int interval;
	private int angle;
	private boolean needWait;
	private float scaleX;
	private float scaleY;
	private boolean needDistrict;
	private boolean needScale;
	private float scaleRatio;
	private boolean timeRestrict;
	
	
	public void setTimeRestrict(boolean timeRestrict) {
		this.timeRestrict = timeRestrict;
	}
	public void setScaleRatio(float scaleRatio) {
		this.scaleRatio = scaleRatio;
	}
	public void setNeedScale(boolean needScale) {
		this.needScale = needScale;
	}
	public void setNeedDistrict(boolean needDistrict) {
		this.needDistrict = needDistrict;
	}
	public void setScaleX(float scaleX) {
		this.scaleX = scaleX;
	}
	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}
	public void setNeedWait(boolean needWait) {
		this.needWait = needWait;
	}
	public void setAngle(int angle) {
		this.angle = angle;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setInterval(int interval) {
		this.interval = interval;
	}
	public void setStartX(float startX) {
		this.startX = startX;
	}
	public void setEndX(float endX) {
		this.endX = endX;
	}
	public void setStartY(float startY) {
		this.startY = startY;
	}
	public void setEndY(float endY) {
		this.endY = endY;
	}
	public void setActorNames(ArrayList<String> actorNames) {
		this.actorNames = actorNames;
	}

}
