/*
 * Holds one port entry: company, goods, wharf and queuing count, all kept as strings.
 */
package com.pribedor.aiwuliu.Queue;

public class PortObject {
	public String CompanyName;
	public String GoodName;
	public String WharfName;
	public String QueuingCount;
	
}
