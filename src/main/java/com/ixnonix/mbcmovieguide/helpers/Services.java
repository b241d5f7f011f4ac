/*
 * Fetches data from the server and passes it to ProgramsParser: getAllPrograms reads the programs
 * XML feed, and getAllNews signs a paged news query and parses the JSON reply. Both return null
 * instead of throwing when the request or parsing fails. One shared instance is created on the
 * first getInstance call and returned by every later call.
 */
package com.ixnonix.mbcmovieguide.helpers;

import android.util.Log;

import com.ixnonix.mbcmovieguide.data.AppProgram;
import com.ixnonix.mbcmovieguide.data.News;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class Services {

    private static Services instance = null;

    public static Services getInstance() {
        if (instance == null)
            instance = new Services();

        return instance;
    }

    /*
     * get all programs from server
	 */
	public ArrayList<AppProgram> getAllPrograms() {

		ArrayList<AppProgram> arrayPrograms = null;

		String url = Configuration.URL_PROGRAMS;

        String xmlResponse = null;
        try {
            xmlResponse = HttpConnector.Connect(url);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Null means the request threw; malformed XML makes the parser throw, which is caught
        // below, so both failures return null, while a feed without program elements gives an
        // empty list.
        if (xmlResponse != null) {
			try {
				arrayPrograms = ProgramsParser.parseAllPrograms(xmlResponse);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return arrayPrograms;
	}

    /*
     * get all news feed from server
     */
    public News getAllNews(int pageIndex, int pageSize, String startDate, String endDate) {

        Log.d("getAllNews", pageIndex + " ");
        News newsItem = null;

        try {

            String url = getUrlHashed(true, pageIndex, false, pageSize, startDate, endDate);

            String response = HttpConnector.Connect(url);

            if (response != null) {
                newsItem = ProgramsParser.parseAllNews(response);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return newsItem;
    }

    /*
     * Build the news url with the hash of its parameters
     */
    private String getUrlHashed(boolean includePolls, int pageIndex,
                                boolean pollsOnly, int pageSize, String startDate, String endDate) {

        String url = "";
        try {

            String includePollsStr = "includePolls=" + includePolls;
            String offset = "&page=" + pageIndex;
            String pollsOnlyStr = "&pollsOnly=" + pollsOnly;
            String pageSizeStr = "&pageSize=" + pageSize;
            String startDateStr = "&startDate=" + startDate;
            String endDateStr = "&endDate=" + endDate;
            String sectionStr = "&sections=/mbc/ar/mbc2/news";

            // Sections comes before pageSize, and this same string is hashed and then sent, for
            // example includePolls=true&page=2&pollsOnly=false&sections=...; the dates go in as
            // given, without URL encoding.
            String urlStr = includePollsStr + offset + pollsOnlyStr
                    + sectionStr + pageSizeStr + startDateStr + endDateStr;

            String keyHash = Utilities.getHashValue(urlStr);

            // Base64 output may hold +, / and =, which have meaning in a query string, so only the
            // hash is URL-encoded.
            keyHash = URLEncoder.encode(keyHash, "UTF-8");

            String baseUrl = Configuration.host + "programNews.json?";

            url = baseUrl + urlStr + "&hash=" + keyHash;

            Log.d("news url ", "url :: " + url);

        } catch (Exception e) {
            e.printStackTrace();
            url = "";
        }
        return url;
    }
}
