/*
 * Turns server responses into data objects: parseAllPrograms builds one AppProgram per program
 * element of an XML feed, and parseAllNews maps a JSON body onto News with Gson.
 */
package com.ixnonix.mbcmovieguide.helpers;

import com.google.gson.Gson;
import com.ixnonix.mbcmovieguide.data.AppProgram;
import com.ixnonix.mbcmovieguide.data.News;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ProgramsParser {


	public static ArrayList<AppProgram> parseAllPrograms(String xmlResponse) {

		Document doc = XMLHelper.getDomElement(xmlResponse);
		// getDomElement returns null for XML it cannot parse, which makes this call throw out of
		// the method; only failures for single elements are caught below.
		NodeList nl = doc.getElementsByTagName(XMLHelper.PROGRAM);

		ArrayList<AppProgram> arrayPrograms = new ArrayList<AppProgram>();

		for (int i = 0; i < nl.getLength(); i++) {
			try {

				Element element = (Element) nl.item(i);

				AppProgram program = new AppProgram(element);

				arrayPrograms.add(program);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return arrayPrograms;
	}

	public static News parseAllNews(String response) {

		Gson gson = new Gson();

		News news = gson.fromJson(response, News.class);

		return news;
	}
}
