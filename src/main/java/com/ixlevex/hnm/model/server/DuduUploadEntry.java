package com.ixlevex.hnm.model.server;

/**
 * Payload of DuduUpload. No caller reads any of its fields.
 */
public class DuduUploadEntry {
}
