package com.norbevia.validator.util;

import com.norbevia.validator.api.ValidatorException;
import com.norbevia.validator.common.ExceptionHelper;
import com.norbevia.validator.common.Message;
import com.norbevia.validator.common.Messages;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Checks URL values against the hosts and domains of the CCL configuration.
 */
public class FromCAF {

	/**
	 * An empty value passes. Otherwise the value must be a URL whose host[:port] is a valid
	 * host/port, or whose domain (the host from its first dot) is valid for the client.
	 * 
	 * @throws ValidatorException
	 *             when the CCL configuration cannot be loaded
	 */
	public static boolean postCheck(String clientName, String value, Messages messages)
			throws ValidatorException {
		try {
			ValidatorConfig.initialize();
		} catch (Exception e) {
			ExceptionHelper.throwValidator(e, new Message("URL check without a CCL configuration"));
		}

		boolean valid = true;
		if (value.length() > 0) {
			URL url = null;
			try {
				url = new URL(value.toLowerCase());
			} catch (MalformedURLException e) {
				messages.add(new Message("value is not a URL", "value", value));
				valid = false;
			}

			if (valid && url.getHost().length() == 0) {
				messages.add(new Message("URL without a host", "value", value));
				valid = false;
			}

			if (valid) {
				String host = url.getHost();
				String hostPort = (url.getPort() == -1) ? host : host + ":" + url.getPort();
				int dot = host.indexOf('.');
				valid = ValidatorConfig.m_validHostPorts.contains(hostPort)
						|| (dot != -1 && ValidatorConfig.validDomainsManager.isValid(clientName, host.substring(dot)));
				if (!valid) {
					messages.add(new Message("URL host is not a valid host or domain", "host", hostPort));
				}
			}
		}
		return valid;
	}
}
