/*
 * A plain data holder for a city area: its name, id, GPS and standard coordinate strings, and a
 * list of nested Circle entries, each carrying its own name, id and the same pair of coordinate
 * strings. No parsing happens here; callers fill every field through the setters.
 */
package com.renledor.entity;

import java.util.List;

public class CityArea {
	private String cityarea;
	/**
	 * areaID is public, so callers can read or write it directly as well as through getAreaID and
	 * setAreaID.
	 */
	public String areaID;
	private String gpsCoordinate;
	private String standardCoordinate;
	
	
	public String getGpsCoordinate() {
		return gpsCoordinate;
	}
	public void setGpsCoordinate(String gpsCoordinate) {
		this.gpsCoordinate = gpsCoordinate;
	}
	public String getStandardCoordinate() {
		return standardCoordinate;
	}
	public void setStandardCoordinate(String standardCoordinate) {
		this.standardCoordinate = standardCoordinate;
	}
	public String getCityarea() {
		return cityarea;
	}
	public void setCityarea(String cityarea) {
		this.cityarea = cityarea;
	}
	public String getAreaID() {
		return areaID;
	}
	public void setAreaID(String areaID) {
		this.areaID = areaID;
	}
	
	/**
	 * Returns the stored list itself, so changes a caller makes to it show in this CityArea. It is
	 * null until setCircleList is called.
	 */
	public List<Circle> getCircleList() {
		return circleList;
	}
	public void setCircleList(List<Circle> circleList) {
		this.circleList = circleList;
	}
	private List<Circle> circleList;
	
	/**
	 * A static nested class, so a Circle can be created without a CityArea instance.
	 */
	public static class Circle
	{
		private String circleName;
		private String circleID;
		private String gpsCoordinate;
		private String standardCoordinate;
		
		
		public String getGpsCoordinate() {
			return gpsCoordinate;
		}
		public void setGpsCoordinate(String gpsCoordinate) {
			this.gpsCoordinate = gpsCoordinate;
		}
		public String getStandardCoordinate() {
			return standardCoordinate;
		}
		public void setStandardCoordinate(String standardCoordinate) {
			this.standardCoordinate = standardCoordinate;
		}
		public String getCircleName() {
			return circleName;
		}
		public void setCircleName(String circleName) {
			this.circleName = circleName;
		}
		public String getCircleID() {
			return circleID;
		}
		public void setCircleID(String circleID) {
			this.circleID = circleID;
		}
		
		
	}

}
