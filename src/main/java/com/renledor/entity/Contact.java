/*
 * Pairs a phone contact (id, name, number, photo id and bitmap) with the member account that the
 * server matched to its number. getContactList fills the member fields in place on the list the
 * caller passes in, looking up each contact's number as a key inside the "resutObject" object.
 * equals and hashCode both depend on contact_name and contact_number, so the two stay consistent
 * for lists and hash sets.
 */
package com.renledor.entity;

import android.graphics.Bitmap;

import com.renledor.util.StringUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Contact implements Serializable{
    private static final long serialVersionUID = -5923680008508302665L;
    private long contact_id;
    private String contact_name;
    private Bitmap contactPhoto;
    private long photoid;
    private String contact_number;
    //成员id
    private String memberId;
    //成员名
    private String memberName;
    //成员头像
    private String memberImg;

    public String getContact_number() {
        return contact_number;
    }

    public void setContact_number(String contact_number) {
        this.contact_number = contact_number;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getMemberImg() {
        return memberImg;
    }

    public void setMemberImg(String memberImg) {
        this.memberImg = memberImg;
    }

    public String getContact_name() {
        return contact_name;
    }

    public void setContact_name(String contact_name) {
        this.contact_name = contact_name;
    }

    public long getContact_id() {
        return contact_id;
    }

    public void setContact_id(long contact_id) {
        this.contact_id = contact_id;
    }

    public long getPhotoid() {
        return photoid;
    }

    public void setPhotoid(long photoid) {
        this.photoid = photoid;
    }

    public Bitmap getContactPhoto() {
        return contactPhoto;
    }

    public void setContactPhoto(Bitmap contactPhoto) {
        this.contactPhoto = contactPhoto;
    }

    /**
     * Mutates and returns the caller's own list rather than a copy. When the input is null, fails
     * isSuccessTD or cannot be parsed, the contacts come back with their member fields unchanged.
     */
    public static List<Contact> getContactList(String json, List<Contact> listContact) {
        try {
            if (json != null) {
                JSONObject jo = new JSONObject(json);
                if (StringUtils.isSuccessTD(json)) {
                    JSONObject jo_all = jo.optJSONObject("resutObject");
                    for (int i = 0; i < listContact.size(); i++) {
                        Contact contact = listContact.get(i);
                        // Contacts whose entry is the string "N", or who have no entry, are left without member data.
                        if (jo_all.optJSONObject(contact.getContact_number()) != null) {
                            // The member id, nickname and avatar URL come from the keys
                            // "member_Id", "member_Nick_Name" and "member_Avatar" of the matched
                            // entry.
                            JSONObject jo_mem = jo_all.optJSONObject(contact.getContact_number());
                            String id = jo_mem.optString("member_Id");
                            String member_Nick_Name = jo_mem.optString("member_Nick_Name");
                            String member_Avatar = jo_mem.optString("member_Avatar");
                            contact.setMemberId(id);
                            contact.setMemberName(member_Nick_Name);
                            contact.setMemberImg(member_Avatar);
                        }
                    }
                    return listContact;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listContact;

    }

    /**
     * Besides returning name followed by number, each call also prints that string to standard
     * error.
     */
    @Override
    public String toString() {
        System.err.println(contact_name+contact_number);
        return contact_name + contact_number;
    }

    @Override
    public int hashCode() {
        // The hash is the product of the name hash (0 for a null name) and the number hash, so
        // every contact with a null name hashes to 0. contact_number must be non-null here.
        return (contact_name == null ? 0 : contact_name.hashCode()) * contact_number.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        boolean b = false;
        // instanceof is already false for null, so the null test does not change the result.
        if(o != null && o instanceof Contact){
            Contact c = (Contact) o;
            // Names are compared null-safely, but the other contact's number is dereferenced
            // directly, so it must be non-null. Two contacts are equal only when both name and
            // number match.
            b = (contact_name == null ? c.contact_name == null : contact_name.equals(c.contact_name)) && c.contact_number.equals(contact_number);
        }
        return b;
    }
}
