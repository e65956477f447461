/*
 * A list type of Infos results, each keeping prices, ids and counts as strings, with juli its only
 * numeric field.
 */
package com.landedex.group.entity;

import java.util.ArrayList;

public class SearchBean extends ArrayList<SearchBean.Infos> {
	public static class Infos{
		public String partner_id ;
		public String team_price ;
		public String title ;
		public String image ;
		public double juli;
		public String summary ;
		public String market_price ;
		public String id ;
		public String now_number;
	}
}
