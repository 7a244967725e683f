/*
 * Reply of user/api/tradelist, read with Gson by field name: one row per transaction.
 */
package com.talritro.entity;

import java.util.List;

public class BalanceDetailsBean {
	private List<DataBean> data;

	public List<DataBean> getData() {
		return data;
	}

	public static class DataBean {
		private String content;
		private String createtime;
		private String type;
		private String money;

		public String getContent() {
			return content;
		}

		public String getCreatetime() {
			return createtime;
		}

		public String getType() {
			return type;
		}

		public String getMoney() {
			return money;
		}
	}
}
