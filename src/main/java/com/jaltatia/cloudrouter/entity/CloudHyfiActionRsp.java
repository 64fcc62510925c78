package com.jaltatia.cloudrouter.entity;

/**
 * Router reply to a hyfi query: the plc section or the extender scan status.
 */
public class CloudHyfiActionRsp {
    public int error_code;
    public Hyfi hyfi;

    public static class Hyfi {
        public CloudPLCEntity plc;
        public ScanExtStatus scan_ext_status;
    }

    public static class ScanExtStatus {
        public String status;
    }
}
