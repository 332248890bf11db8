// Stand-in for the MTD threat type enum that ManageFeatures takes (no constant is named in the tree).
package com.garrobex.security.threat;

public enum ThreatType {
}
