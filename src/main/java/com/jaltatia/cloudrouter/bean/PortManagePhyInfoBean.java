/*
 * Holds the state of one PHY and prints its five string fields as "name = value" pairs.
 */
package com.jaltatia.cloudrouter.bean;

public class PortManagePhyInfoBean {
    public String phy;
    public String status;
    public String role;
    public String type;
    public String speed;

    @Override
    public String toString() {
        return "phy = " + phy + ", status = " + status + ", role = " + role + ", type = " + type
                + ", speed = " + speed;
    }

}
