/*
 * Wraps a list of attachment descriptors in a single public field.
 */
package com.c2s.formlib.model.items;

import java.util.List;

public class AttachmentDescCollection
{
    public List<AttachmentDesc> Attachments;
}
