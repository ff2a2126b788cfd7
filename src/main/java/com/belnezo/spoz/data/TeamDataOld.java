/*
 * Serves fixed display content for the video topic areas from hard-coded strings, selected by the
 * topic codes declared below. getHeaderData returns one map for a topic's header, with a picture
 * resource name, a title and a description. getDetailData returns a list of card maps, each with
 * photo, appellation, introduction and message keys. Both methods are static, share no state and
 * may be called in any order; an unlisted code gives an empty map or list, while a null code
 * throws NullPointerException from the String switch.
 */
package com.belnezo.spoz.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("all")
public class TeamDataOld  implements Serializable {
	/*SPOZ 隱藏版*/
	public static final String DEMO = "video900";
	/*SPOZ精選*/
	public static final String SPOZ = "video400";
	/*銀風來炫*/
	public static final String ELDER = "video100";
	/*超能體適*/
	public static final String SUPER = "video200";
	/*街舞狂潮*/
	public static final String HIPHOP = "video300";

	/**
	 * Builds a new map on each call with the keys pictureName, name and detail, where pictureName
	 * is a resource name rather than a path; for a code not listed here no case runs, so the map
	 * comes back empty and any key lookup yields null.
	 */
	public static Map<String, String> getHeaderData(String topic){
		Map<String, String> returnMap = new HashMap<>();
		switch (topic) {
			case ELDER:
				String appellation_PTD= "銀風來炫";
				String message_PTD="［銀風來炫專區］由中正大學體育系教授群聯手，推出適合中年與長輩族群的訓練，集活力動感為一體的課程能讓有效增加體力與肌耐力，跟著教授一起回春運動，美魔女俊熟男模樣指日可待。";
				String resourse_Name="team_pic_a_ncu";
				returnMap.put("pictureName",resourse_Name);
				returnMap.put("name",appellation_PTD);
				returnMap.put("detail",message_PTD);
				break;
			case SUPER:
				String appellation_SUP = "超能體適";
				String message_SUP = "［超能體適專區］網羅由專業教練所編排的體適課程，編列出多支高強度．短時間的燃燒脂肪、心跳率飆升的有氧心肺訓練影片，影片適合初學者，更適用於進階挑戰者的平日加強訓練。" ;
				String resourse_Name_SUP = "team_pic_a_super";
				returnMap.put("pictureName",resourse_Name_SUP);
				returnMap.put("name",appellation_SUP);
				returnMap.put("detail",message_SUP);
				break;
			case HIPHOP:
				String appellation_HipHop = "街舞狂潮";
				String message_HipHop = "［街舞狂潮專區］專為熱愛舞蹈與運動的人們所設計的有氧訓練，運動時還能學習舞步，所有課程由專業的街舞教練設計，在一首歌曲的時間內利用街舞進行全身各部位的訓練，想要練舞強身嗎？快隨著音樂動次動次起來吧！";
				String resourse_Name_HipHop = "team_pic_a_shion";
				returnMap.put("pictureName",resourse_Name_HipHop);
				returnMap.put("name",appellation_HipHop);
				returnMap.put("detail",message_HipHop);
				break;
			case SPOZ:
				String appellation_SPOZ = "SPOZ 精選";
				String message_SPOZ = "［SPOZ精選專區］提供免費的基礎訓練課程，適合初學者與日常基本訓練使用，可做為每日訓練以維持肌耐力與心肺能力。";
				String resourse_Name_SPOZ = "team_pic_a_spoz";
				returnMap.put("pictureName",resourse_Name_SPOZ);
				returnMap.put("name",appellation_SPOZ);
				returnMap.put("detail",message_SPOZ);
				break;
			// DEMO reuses the picture resource name of SPOZ, so both headers point at the same
			// image.
			case DEMO:
				String appellation_DEMO = "SPOZ 隱藏版";
				String message_DEMO = "專為租用方案使用";
				String resourse_Name_DEMO = "team_pic_a_spoz";
				returnMap.put("pictureName",resourse_Name_DEMO);
				returnMap.put("name",appellation_DEMO);
				returnMap.put("detail",message_DEMO);
				break;
		}
		return returnMap;
	}

	/**
	 * Works in two stages: the first switch turns the topic code into a case number, and the
	 * second builds the cards for that number, so a code reaches its cards only through that
	 * number.
	 */
	public static List<Map<String, String>> getDetailData(String topic){
		// -1 remains for any unlisted code and matches no card case below, so the result is an
		// empty list.
		int caseTopic =-1;
		List<Map<String, String>> returnList = new ArrayList<>();
		switch (topic) {
			case ELDER: caseTopic =2;
				break;
			case SUPER: caseTopic =1;
				break;
			// HIPHOP maps to 3 and DEMO to 4, and neither number has a card case below, so both
			// topics return an empty list.
			case HIPHOP: caseTopic =3;
				break;
			case DEMO: caseTopic =4;
				break;
			case SPOZ: caseTopic =0;
				break;
		}
		switch (caseTopic) {
			case 0:
				Map<String, String> map_SPOZ = new HashMap<>();
				String photo = "team_pic_a_spoz_1";
				String appellation = "";
				String Introduction = "";
				// This single card keeps appellation and introduction blank and puts its links in
				// message as one CRLF-separated string, so splitting message on \r\n gives the
				// five links.
				String message = "https://www.youtube.com/watch?v=LxLzptHm3gk\r\nhttps://www.youtube.com/watch?v=zn0V4B_92Go\r\nhttps://www.youtube.com/watch?v=_rh2gw18TC4\r\nhttps://www.youtube.com/watch?v=pEmznz1JB0o&t=52s\r\nhttps://www.youtube.com/watch?v=vzD4hr3FvRk";
				map_SPOZ.put("photo", photo);
				map_SPOZ.put("appellation", appellation);
				map_SPOZ.put("introduction", Introduction);
				map_SPOZ.put("message", message);
				returnList.add(map_SPOZ);
				break;
			case 1:
				/*超能體適教練*/
				Map<String, String> map_SUP = new HashMap<>();
				// These cards use the opposite layout: the CRLF-separated links sit in
				// introduction and message is empty; the first card has two links and the second
				// has one.
				String photo_SUP = "team_pic_a_super_team1";
				String appellation_SUP = "Body Project";
				String Introduction_SUP = "https://www.youtube.com/watch?v=zrvVnelLlA8&t=264s\r\nhttps://www.youtube.com/watch?v=3yKM_TQs9XE";
				String message_SUP = "";
				map_SUP.put("photo", photo_SUP);
				map_SUP.put("appellation", appellation_SUP);
				map_SUP.put("introduction", Introduction_SUP);
				map_SUP.put("message", message_SUP);
				returnList.add(map_SUP);
				Map<String, String> map_SUP2 = new HashMap<>();
				String photo_SUP2 = "team_pic_a_super_team2";
				String appellation_SUP2 = "Dr. Jordan Miller";
				String Introduction_SUP2 = "https://www.youtube.com/watch?v=fCY6SzJTZPk&t=1621s";
				String message_SUP2 = "";
				map_SUP2.put("photo", photo_SUP2);
				map_SUP2.put("appellation", appellation_SUP2);
				map_SUP2.put("introduction", Introduction_SUP2);
				map_SUP2.put("message", message_SUP2);
				returnList.add(map_SUP2);
				break;
			case 2:
				/*中正銀髮 教授*/
				Map<String, String> map_1 = new HashMap<>();
				// These four cards carry plain-text biographies in introduction, each made of a
				// first line and a detail line joined by \n, with an empty message; they are
				// returned in the order they are added.
				String photo_NCU = "team_pic_a_ncu_teacher1";
				String appellation_NCU = "張美玲 教授";
				String Introduction_NCU = "減重及身材雕塑專家，現職於國立中正大學。\n" +
						"美國麻州春田大學體育博士，並持有美國運動醫學學會(ACSM)體適能教練證照。學術專業為身材雕塑、高齡及特殊族群的運動處方、中高齡功能性體適能、肌力訓練。";
				String message_NCU = "";
				map_1.put("photo", photo_NCU);
				map_1.put("appellation", appellation_NCU);
				map_1.put("introduction", Introduction_NCU);
				map_1.put("message", message_NCU);
				returnList.add(map_1);
				Map<String, String> map_2 = new HashMap<>();
				String photo_NCU2 = "team_pic_a_ncu_teacher2";
				String appellation_NCU2 = "黃志明 副教授";
				String Introduction_NCU2 = "現職於國立中正大學。\n" +
						"國立體育大學博士，並持有多張證照如YMCA PT 證照、美國有氧體適能協(AFAA)銀髮族體適能指導員證照研習學分等等。學術專業為體適能與運動處方、身體活動與健康促進、運動營養學、人體運動解剖生理學。";
				String message_NCU2 = "";
				map_2.put("photo", photo_NCU2);
				map_2.put("appellation", appellation_NCU2);
				map_2.put("introduction", Introduction_NCU2);
				map_2.put("message", message_NCU2);
				returnList.add(map_2);
				Map<String, String> map_3 = new HashMap<>();
				String photo_NCU3 = "team_pic_a_ncu_teacher3";
				String appellation_NCU3 = "吳佳蓉 講師";
				String Introduction_NCU3 = "現職國立中正大學體育中心兼任講師。\n" +
						"持有美國體適能有氧協會AFAA AEROBICS-P.I.C 國際基本有氧教練、AFAA Step 階梯有氧教練、AFAA FITNESS TRAINER 體適能訓練員等多項認證，學術專業為高齡體適能、老人運動規劃、有氧舞蹈、田徑、休閒管理、休閒活動遊憩規劃。";
				String message_NCU3 = "";
				map_3.put("photo", photo_NCU3);
				map_3.put("appellation", appellation_NCU3);
				map_3.put("introduction", Introduction_NCU3);
				map_3.put("message", message_NCU3);
				returnList.add(map_3);
				Map<String, String> map_4 = new HashMap<>();
				String photo_NCU4 = "周怡君 運動保健師";
				String appellation_NCU4 = "Dr. Jordan Miller";
				String Introduction_NCU4 = "衛生福利部國民健康署運動保健師。\n" +
						"持有多項國家級證照及國際活躍老化平衡防跌指導員合格證照、國際活躍老化體適能指導員合格證照等等；並且當任AALC樂齡講師、樂齡運動指導員、社區體適能推廣大使。更獲選為雲嘉南傑出女性。";
				String message_NCU4 = "";
				map_4.put("photo", photo_NCU4);
				map_4.put("appellation", appellation_NCU4);
				map_4.put("introduction", Introduction_NCU4);
				map_4.put("message", message_NCU4);
				returnList.add(map_4);
				break;
		}
		// List order follows the add() calls of the chosen case.
		return returnList;
	}
}
