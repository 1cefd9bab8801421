package de.dordaren.couplar.access;

/**
 * A page of the app's menu (about, contact, imprint, ...) as the cloud's getMobilePageData gives it.
 */
public class AppPageModel {
    private Content content;

    public Content getContent() {
        return content;
    }

    /**
     * The page's text, or for the contact page the address and subject of an e-mail.
     */
    public static class Content {
        private String text;
        private String email;
        private String subject;

        public String getText() {
            return text;
        }

        public String getEmail() {
            return email;
        }

        public String getSubject() {
            return subject;
        }
    }
}
