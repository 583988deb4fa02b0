/*
 * Mutable holder for an email's address, subject and body, each starting as an empty string rather
 * than null. It comes with a nested fluent builder. anEmailLetter returns a builder whose with
 * methods write straight into one EMailLetter and return the builder for chaining.
 */
package com.dravera.android.androidframework.util.system_utils;

import androidx.annotation.NonNull;

@SuppressWarnings("unused")
public class EMailLetter {

    private String mAddress = "";
    private String mSubject = "";
    private String mBody = "";

    @NonNull
    public static EmailBuilder anEmailLetter() {
        return new EmailBuilder();
    }

    public String getAddress() {
        return mAddress;
    }

    public String getBody() {
        return mBody;
    }

    public String getSubject() {
        return mSubject;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public void setSubject(String subject) {
        mSubject = subject;
    }

    @SuppressWarnings("WeakerAccess")
    public static class EmailBuilder {

        private EMailLetter mEMailLetter;

        public EmailBuilder() {
            mEMailLetter = new EMailLetter();
        }

        /**
         * build makes no copy. Calling it twice returns the same object, and with calls made after
         * build still change the letter already returned.
         */
        public EMailLetter build() {
            return mEMailLetter;
        }

        public EmailBuilder withAddress(String address) {
            mEMailLetter.setAddress(address);
            return this;
        }

        public EmailBuilder withBody(String body) {
            mEMailLetter.setBody(body);
            return this;
        }

        public EmailBuilder withSubject(String subject) {
            mEMailLetter.setSubject(subject);
            return this;
        }
    }
}
