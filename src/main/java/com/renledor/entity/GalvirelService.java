/*
 * Plain holders for a category tree: a GalvirelService is one category with its list of Service
 * children. Each Service keeps its nested subCategory as raw JSON text rather than as objects.
 * Only GalvirelService.serviceID has a getter; all other fields are write-only here. serviceID
 * starts as "" while the other fields start null.
 */
package com.renledor.entity;

import java.util.List;

/** A service category and the services under it. */
public class GalvirelService {
	private String serviceID = "";
	private String serviceType;
	private String seq;
	private String parentId;
	private List<Service> list_service;

	public String getServiceID() {
		return serviceID;
	}

	public void setServiceID(String serviceID) {
		this.serviceID = serviceID;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public void setSeq(String seq) {
		this.seq = seq;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setList_service(List<Service> list_service) {
		this.list_service = list_service;
	}

	/**
	 * Static nested, so it can be created without a GalvirelService instance.
	 */
	public static class Service {
		private String serviceID;
		private String serviceName;
		private String seq;
		private String parentId;
		/** The raw JSON text of the nested subCategory array. */
		private String subCategory;

		public void setServiceID(String serviceID) {
			this.serviceID = serviceID;
		}

		public void setServiceName(String serviceName) {
			this.serviceName = serviceName;
		}

		public void setSeq(String seq) {
			this.seq = seq;
		}

		public void setParentId(String parentId) {
			this.parentId = parentId;
		}

		public void setSubCategory(String subCategory) {
			this.subCategory = subCategory;
		}
	}
}
