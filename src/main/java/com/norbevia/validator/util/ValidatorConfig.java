package com.norbevia.validator.util;

import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.norbevia.cclcfgapi.ICCLConfiguration;
import com.norbevia.validator.common.ValidDomainManager;
import com.norbevia.validator.common.ValidatorExceptionImpl;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

/**
 * Loads the values from the CCL configuration that is used to build the
 * valid hosts and domains.
 * 
 */
public class ValidatorConfig {

	static final String CAF_TRUE 							= "true";
	
	/** Variable to hold the root CAF CCL Element	 */
	private static Element m_topCCL = null;
	
	/** Set to hold the host/port entries that are valid */
	public static HashSet m_validHostPorts = new HashSet();
	
	/** Valid domain manager for all of the clients */
	public static ValidDomainManager validDomainsManager = new ValidDomainManager();
	
	/** Access to the CAF CCL Configuration */
	private static ICCLConfiguration m_cclConfig = null;
	
	/**
	 * Sets up the internal structures with valid domain
	 * and host/ports.
	 * 
	 * @throws Exception
	 */
	public static void initialize() throws Exception {
		// After a successful load, later calls do nothing. Only a failed attempt leaves the field
		// null and allows a rerun.
		if (m_cclConfig == null) {
			try {
				m_cclConfig = CCLConfigurationFactory.getInstance();
				m_cclConfig.init();
				// cclConfigure reads the static m_cclConfig, so it must run after the field is set
				// and init() has been called.
				cclConfigure();
				configureURLDomainHost(m_cclConfig);
			} catch (Exception e) {
				// Clearing the field lets a later initialize() retry. Host/ports and domains added
				// before the failure stay in the sets.
				m_cclConfig = null;
				throw new ValidatorExceptionImpl("Failed initializing CCLConfiguration.",e);
			}
		}
	}
	
	public static boolean addClientDomain(String clientName, String value) {
		return validDomainsManager.addDomain(clientName, value);
	}
	
	public static void resetDomains(String clientName) {
		validDomainsManager.resetDomains(clientName);
	}
	
	/**
	 * Gets the gateway URL and adds the domain for it to the list
	 * of valid domain/ports.
	 * 
	 * @param cclConfig
	 *            CCLConfiguration object to obtain gateway from
	 * 
 	 * @throws ValidatorExceptionImpl
	 */
	private static void configureURLDomainHost(ICCLConfiguration cclConfig)
			throws ValidatorExceptionImpl {
		String hostPort = fetchCCLGatewayValue(cclConfig);

		addValidHostDomain(hostPort);
	}

	/**
	 * fetchCCLGatewayValue. Gets the value of the gateway URL
	 * @param cclConfig
	 *            CCLConfiguration object to obtain gateway from
	 * 
	 * @return Returns the host[:port] from the specified gateway URL
	 * 
	 * @throws ValidatorExceptionImpl
	 */
	public static String fetchCCLGatewayValue(ICCLConfiguration cclConfig)
		throws ValidatorExceptionImpl {
		String gateway = null; // gateway value
		 
		// Read the gateway info from the configuration
		try {
			gateway = cclConfig.getValue("gateway", false);
		} catch (Exception e) {
			throw new ValidatorExceptionImpl("GATEWAY_READ_FAILED", e);
		}

		// Check that the gateway info was read.
		// if we can't read the gateway then we can't compare the URLs
		if (gateway.length() > 0) {

			URL url = null;
			try {

				// Convert gateway string to lowercase (so literals will work in comparison)
				gateway = gateway.toLowerCase();
				
				// replace https lead-in with http
				if (gateway.startsWith("https")) {
					gateway = "http"
							+ gateway.substring("https".length());
				}

				// Generate a URL so that we can parse the host and port
				url = new URL(gateway.toLowerCase());
			} catch (Exception e) {
				throw new ValidatorExceptionImpl("ERROR_READING_GATEWAY", e);
			}

			// Change the gateway from URL format to host:port format
			String host = url.getHost();
			StringBuffer hostPort = new StringBuffer(host);
			if (url.getPort() > 0) {
				hostPort.append(':');
				hostPort.append(url.getPort());
			}
			gateway = hostPort.toString();
		}

		// An empty gateway is returned as "", and addValidHostDomain ignores it.
		return gateway;
	}
	
	/**
	 * cclConfigure Reads the CCL configuration settings
	 * 
	 * @throws ValidatorExceptionImpl
	 */
	private static void cclConfigure() throws ValidatorExceptionImpl {
		try {
			// Get root caf element
			String sSection = "CAF";
			m_topCCL = m_cclConfig.getValueElement(sSection, false);
			
			if (m_topCCL == null) {
				throw new ValidatorExceptionImpl("NO_TOP_CCL_ELEMENT");
			}

			// Create a list of all parameter nodes under the "CAF" node
			String CRN_PARAMETER_TAG = "parameter";
	        Namespace nsCRN = new Namespace("crn", "http://developer.norbevia.com/schemas/crconfig/1/");
	        QName qnParameter = new QName(CRN_PARAMETER_TAG, nsCRN);
	        // Only direct children named "parameter" in the crn namespace are read.
	        List parameterElementList = m_topCCL.elements(qnParameter); 

			int length = parameterElementList.size();

			for (int loop = 0; loop < length; loop++) {
				Element parameterNode = (Element)parameterElementList.get(loop);

					// Get the value of the "name" attribute of the parameter element
				Attribute nameAttr = (Attribute)parameterNode.selectSingleNode("@name");
				
				// Add domain/ports to list of valid domain/ports if this param
				// is a list of valid domain/ports
				if (nameAttr.getValue().equals("caf_validDomainList")) {

					// Read the list of all items under this node
					 List itemNodes = parameterNode.selectNodes("./crn:value/crn:item");
					
					// For each item in the list, add its text value as a valid host and port
					Iterator item_it = itemNodes.iterator();
					while (item_it.hasNext()) {
						Element item = (Element)item_it.next();
						
						// Each item's text is trimmed and lowercased before it is added.
						addValidHostDomain(item.getText());
					}
				}
			}

		} catch (Exception e) {
			// NO_TOP_CCL_ELEMENT is also wrapped in this exception.
			throw new ValidatorExceptionImpl("CCL_CONFIGURE_FAILED", e);
		}
	}
	
	private static boolean checkMalformedURL(String hostDomainValue) {
		try {
			new URL("http://" + hostDomainValue.toLowerCase());
			
		} catch (MalformedURLException mue) {
			return false;
		}
		
		return true;
		
	}
	
	/**
	 * addValidHostDomain. Verify the hostname and port entry and then add
	 * it to the set of valid host/ports
	 * if the domain manager does not accept it as a domain.
	 * 
	 * @param hostDomainValue
	 *            String representing the host/port data
	 * @throws ValidatorExceptionImpl 
	 */
	private static void addValidHostDomain(String hostDomainValue)
			throws ValidatorExceptionImpl {
		
		try {
			hostDomainValue = hostDomainValue.trim().toLowerCase();
			
			// A value reaches the host/port set only when the domain manager does not take it as a
			// domain. Empty values are skipped.
			if (hostDomainValue.length() > 0 && !validDomainsManager.addDomain(hostDomainValue)) {
				String localHostName = null;
				String FQHostName = null;
				
				// add the value as specified if it forms a valid URL
				if (checkMalformedURL(hostDomainValue)) {
					m_validHostPorts.add(hostDomainValue);
				}
				
				// The local machine is looked up for every value. A lookup failure aborts adding
				// this value.
				try {
					InetAddress localMachine = InetAddress
							.getLocalHost();
					FQHostName = localMachine.getCanonicalHostName().toLowerCase();
					localHostName = localMachine.getHostName().toLowerCase();
				} catch (UnknownHostException uhe) {
					throw new ValidatorExceptionImpl("Malformed URL", uhe);
				}
								
				try {
					if (localHostName != null && localHostName.length() > 0) {
						URL urlHostDomain = new URL("http://" + hostDomainValue.toLowerCase());
						
						String host = urlHostDomain.getHost();
						int port = urlHostDomain.getPort();
						
						// add the local alias of the host to the list:
						// "localhost[:port]" maps to the local host name,
						// the local host name or FQDN maps to "localhost[:port]"
						if ("localhost".equals(host)) {
							// A port of -1 means the value had none. Otherwise the alias keeps it,
							// so "localhost:80" adds "<hostname>:80".
							if (port != -1) {
								localHostName += ":" + String.valueOf(port);
							}
							
							m_validHostPorts.add(localHostName.toLowerCase());
						} else if (localHostName.equals(host)) {
							String localHost = "localhost";
							
							// Here the local host name or FQDN maps back to "localhost", keeping
							// any port.
							if (port != -1) {
								localHost += ":" + String.valueOf(port);
							}
							
							m_validHostPorts.add(localHost);
						} else if (FQHostName.equals(host)) {
							String localHost = "localhost";
							
							if (port != -1) {
								localHost += ":" + String.valueOf(port);
							}
							
							m_validHostPorts.add(localHost);
						}
					}
					
				} catch (MalformedURLException mue) {
					throw new ValidatorExceptionImpl("Malformed URL", mue);
				}
				
			}
		} catch (Exception e) {
			// Every failure, including the ValidatorExceptionImpl thrown above, is wrapped again
			// under this message.
			throw new ValidatorExceptionImpl("Add Valid Host Domain List failed", e);
		}
	}
}
