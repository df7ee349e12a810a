package com.talriren.jdbc.salesforce.connection.example;

import java.util.HashMap;

import com.talriren.jdbc.salesforce.connection.JiangUtils;

/**
 * Example: reads an XML config and prints its maps and the proxy built from it.
 * Arguments: the home folder (holding the key file aes.key) and the XML config file.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		JiangUtils jiangUtils = new JiangUtils(args[0], args[1]);

		HashMap<String, HashMap<String, String>> mapXmlConf = jiangUtils.readXmlConfig(args[1], args[0]);
		for (String key : mapXmlConf.keySet()) {
			System.out.println(key + " = " + mapXmlConf.get(key));
		}

		System.out.println("proxy = " + jiangUtils.getProxy(args[0]));
	}

}
