package com.norbevia.validator.common;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * ValidDomainManager manages valid DNS domains, stored either globally
 * (under IBM_NORBEVIA_GLOBAL_DOMAIN, used for all clients) or per client name.
 * 
 * Domains starting with "." are exact domains; domains given as "*.domain"
 * are high level domains matched by suffix.
 */
public class ValidDomainManager
{
	/**
	 * Keyed by client name, with global domains stored under IBM_NORBEVIA_GLOBAL_DOMAIN. Exact
	 * entries keep their leading dot.
	 */
	private final HashMap<String, HashSet<String>>	m_validExactDomains;
	/**
	 * Stored without the leading asterisk, so "*.somedomain.com" becomes ".somedomain.com".
	 */
	private final HashMap<String, HashSet<String>>	m_validHighLevelDomains;
	
	
	/**
	 * Client name holding the domains that apply to every client. Adding under this name writes
	 * straight into the global sets.
	 */
	public static final String IBM_NORBEVIA_GLOBAL_DOMAIN = "ibm.norbevia.global";

	public ValidDomainManager()
	{
		m_validExactDomains = new HashMap<String, HashSet<String>>();
		m_validHighLevelDomains = new HashMap<String, HashSet<String>>();
	}

	/**
	 * Adds a valid domain to the domain lists.
	 * 
	 * @param validDomain
	 *            - The DNS domain to add to the domain lists. It must be of the
	 *            format ".somedomain.com" or of the format "*.somedomain.com"
	 * @return - {@code true} if the domain was successfully added to the valid
	 *         domain set and {@code false}
	 *         otherwise.
	 */
	public boolean addDomain(
	        String validDomain)
	{
	    return addDomain(IBM_NORBEVIA_GLOBAL_DOMAIN, validDomain);
	}
	
	/**
	 * Adds a valid domain to the domain lists.
	 * 
	 * @param clientname
	 *            - The client name that this valid domain applies to.
	 * @param validDomain
	 *            - The DNS domain to add to the domain lists. It must be of the
	 *            format ".somedomain.com" or of the format "*.somedomain.com"
	 * @return - {@code true} if the domain was successfully added to the valid
	 *         domain set and {@code false}
	 *         otherwise.
	 */
	public boolean addDomain(
	        String clientname,
	        String validDomain)
	{
		// Any other form, including a bare "somedomain.com", is rejected with false and nothing is
		// stored. A null validDomain throws NullPointerException.
		if (validDomain.startsWith("."))
		{
			updateDomains(m_validExactDomains, clientname, validDomain);
			return true;
		}
		else if (validDomain.startsWith("*."))
		{
			// substring(1) keeps the dot, so suffix matching respects label boundaries:
			// ".somedomain.com" matches "host.somedomain.com" but not "hostsomedomain.com".
			updateDomains(m_validHighLevelDomains, clientname, validDomain.substring(1));
			return true;
		}
		return false;
	}

	/*
	 * Adds the the domain value to mapToUpdate for the supplied client name
	 */
	private void updateDomains(
	        HashMap<String, HashSet<String>> mapToUpdate,
            String clientname,
            String value)
	{
	    // Adding the same domain twice leaves one entry. The put is what registers a newly created
	    // set.
	    HashSet<String> valSet = mapToUpdate.get(clientname);
        if (valSet == null)
        {
            valSet = new HashSet<String>();
        }
        valSet.add(value);

        mapToUpdate.put(clientname, valSet);
	}
	
	/**
	 * 
	 * @desc Resets all of the domains that were set for a specific clientname
	 */
	public void resetDomains(String clientname)
	{
	    resetDomains(m_validExactDomains, clientname);
	    resetDomains(m_validHighLevelDomains, clientname);
	}
	
	/**
	 * 
	 * @desc Resets all of the domains in mapToUpdate that were set for a specific clientname
	 */
	private void resetDomains(HashMap<String, HashSet<String>> mapToUpdate, String clientname)
	{
	    // Resetting the global key removes the global domains for every client. An unknown client
	    // name changes nothing.
	    if (mapToUpdate.containsKey(clientname))
	    {
	        mapToUpdate.remove(clientname);
	    }    
	}

	public void clear()
	{
	    m_validExactDomains.clear();
	    m_validHighLevelDomains.clear();
	}
	
    /**
     * @return the global exact and high level domains
     */
    public HashSet<String> getValidDomains()
    {
        // Global exact and high level entries are merged into one new set; per-client entries are
        // left out.
        final HashSet<String> combinedSet = new HashSet<String>();
        
        combinedSet.addAll(getValidDomains(m_validExactDomains, IBM_NORBEVIA_GLOBAL_DOMAIN));
        combinedSet.addAll(getValidDomains(m_validHighLevelDomains, IBM_NORBEVIA_GLOBAL_DOMAIN));
        
        return combinedSet;
    }

    /**
     * @return the global domains together with the domains of the client
     */
    public HashSet<String> getValidDomains(
        String clientname)
    {
        final HashSet<String> combinedSet = new HashSet<String>();

        // we add the global exact
        // and high level domains
        combinedSet.addAll(getValidDomains());

        // Client entries are added on top of the global ones. The result is a new set, so changing
        // it leaves the stored domains untouched.
        combinedSet.addAll(getValidDomains(m_validExactDomains, clientname));
        combinedSet.addAll(getValidDomains(m_validHighLevelDomains, clientname));
        return combinedSet;
    }

    /**
     * @return the domains stored in mapToProcess for the client name, or an
     *         empty set if there are none
     */
    private HashSet<String> getValidDomains(
            HashMap<String, HashSet<String>> mapToProcess,
            String clientname)
    {
        final HashSet<String> combinedSet = new HashSet<String>();

        // A client with no set yields null, and addAll(null) throws. Catching that turns an absent
        // client into an empty set.
        try
        {
            HashSet<String> domainSet = mapToProcess.get(clientname);
            combinedSet.addAll(domainSet);
        }
        catch (NullPointerException e)
        {
            // Do nothing
        }
        return combinedSet;
    }	
	
	/**
     * @return the global exactValidDomains
     */
    private HashSet<String> getExactValidDomains()
    {
        return getValidDomains(m_validExactDomains, IBM_NORBEVIA_GLOBAL_DOMAIN);
    }
    /**
     * @return the exactValidDomains
     */
    public HashSet<String> getExactValidDomains(
        String clientname)
    {
        // clientname must be non-null, because equalsIgnoreCase is called on it.
        final HashSet<String> combinedSet = new HashSet<String>();
        
        // we always add the global exact domains
        // if there is a client specific exact domain
        // with the name IBM_NORBEVIA_GLOBAL_DOMAIN
        // then it is ignored and only the global exact
        // domains will be in the combinedSet
        combinedSet.addAll(getValidDomains(m_validExactDomains, IBM_NORBEVIA_GLOBAL_DOMAIN));

        // we don't want to readd the global
        if (!clientname.equalsIgnoreCase(IBM_NORBEVIA_GLOBAL_DOMAIN))
        {
            combinedSet.addAll(getValidDomains(m_validExactDomains, clientname));
        }
        return combinedSet;
    }

    /**
     * @return the global highLevelValidDomains
     */
    private HashSet<String> getHighLevelValidDomains()
    {
        return getValidDomains(m_validHighLevelDomains, IBM_NORBEVIA_GLOBAL_DOMAIN);

    }
    /**
     * @return the highLevelValidDomains
     */
    public HashSet<String> getHighLevelValidDomains(
        String clientname)
    {
        // clientname must be non-null, because equalsIgnoreCase is called on it.
        final HashSet<String> combinedSet = new HashSet<String>();
        
        // we always add the global high level domains
        // if there is a client specific high level domain
        // with the name IBM_NORBEVIA_GLOBAL_DOMAIN
        // then it is ignored and only the global high level
        // domains will be in the combinedSet
        combinedSet.addAll(getValidDomains(m_validHighLevelDomains, IBM_NORBEVIA_GLOBAL_DOMAIN));
        
        // we don't want to readd the global
        if (!clientname.equalsIgnoreCase(IBM_NORBEVIA_GLOBAL_DOMAIN))
        {
            combinedSet.addAll(getValidDomains(m_validHighLevelDomains, clientname));
        }
        return combinedSet;
    }

    /**
	 * Checks to see if a passed in domain is one of the valid domains set in
	 * this validator. This is done on both an exact match basis and on a more
	 * generic match basis for generalized domains.
	 * 
	 * @param DNSdomain
	 *            - This is the DNS domain to be verified. It cannot be
	 *            {@code null}.
	 * @return {@code boolean} If the passed in domain matches any of the valid
	 *         domains set in this validator the method returns {@code true}.
	 *         Otherwise, the method returns {@code false}.
	 */
	public boolean isValid(
	        String DNSdomain)
	{
		// Only the global domains are consulted here.
		boolean ret = false;
		// The argument must carry the leading dot to match an exact entry: ".somedomain.com"
		// matches, "somedomain.com" does not.
		if (getExactValidDomains().contains(DNSdomain))
		{
			ret = true;
		}
		else
		{
			Iterator iterator = getHighLevelValidDomains().iterator();
			while (iterator.hasNext())
			{
				final String validHighLevelDomain = (String) iterator.next();
				// endsWith is case-sensitive, so a name in different case from the stored domain
				// does not match.
				if (DNSdomain.endsWith(validHighLevelDomain))
				{
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	/**
     * Checks to see if a passed in domain is one of the valid domains set in
     * this validator. This is done on both an exact match basis and on a more
     * generic match basis for generalized domains.
     * 
     * @param clientname
     *            - This is the client name whose domains are checked. It cannot be
     *            {@code null}.
     * @param DNSdomain
     *            - This is the DNS domain to be verified. It cannot be
     *            {@code null}.
     * @return {@code boolean} If the passed in domain matches any of the valid
     *         domains set in this validator the method returns {@code true}.
     *         Otherwise, the method returns {@code false}.
     */
    public boolean isValid(
            String clientname,
            String DNSdomain)
    {
        boolean ret = false;
        // Global entries count for every client, so a client's own domains can only widen the
        // accepted set.
        if (getExactValidDomains(clientname).contains(DNSdomain))
        {
            ret = true;
        }
        else
        {
            Iterator iterator = getHighLevelValidDomains(clientname).iterator();
            while (iterator.hasNext())
            {
                final String validHighLevelDomain = (String) iterator.next();
                if (DNSdomain.endsWith(validHighLevelDomain))
                {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    
	public String toString()
	{
		StringBuffer toStringBuf = new StringBuffer();
		
		toStringBuf.append("validExactDomains=");
		// Prints only the domain sets, not the client each belongs to.
		toStringBuf.append(m_validExactDomains.values().toString());
		toStringBuf.append(" validHighLevelDomains=");
		toStringBuf.append(m_validHighLevelDomains.values().toString());
		return toStringBuf.toString();
	}

}
