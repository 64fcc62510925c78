package com.jaltatia.cloudrouter.entity;

import java.io.Serializable;

/**
 * Website-restriction rule: one domain in a slot of the router's hosts_info forbid_domain table.
 * A client names the rules it is bound to as "forbid_domain_<index>" in its forbid_domain list.
 */
public class SiteLimitRuleItemEntity implements Serializable {

    public String domain;
    public int index;
}
