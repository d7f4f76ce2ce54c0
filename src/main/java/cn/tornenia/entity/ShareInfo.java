/*
 * Serializable description of shared content. Its resource string lists images as ";"-separated
 * items, each in the form "uuid|...". getSmallUrlList splits resource and hands each item to
 * getSmallUrl, which builds a URL from the first "|" field. getVideoCut does the same for the
 * first item, with a fixed second argument.
 */
package cn.tornenia.entity;

import cn.tornenia.common.util.FileUtility;

import java.io.Serializable;

public class ShareInfo implements Serializable{
    private String username;
    private String content;
    private String resource;
    private int type;
    private long infoid;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public long getInfoid() {
        return infoid;
    }

    public void setInfoid(long infoid) {
        this.infoid = infoid;
    }

    /**
     * The second getFileURL argument is 3 when type is 61 and 2 otherwise. A target with no "|" is
     * used whole as the uuid.
     */
    public String getSmallUrl(String target){
		String[] uids = target.split("\\|");
        String imgUrl;
		 if (type == 61) {
			 imgUrl = FileUtility.getFileURL(uids[0], 3);
		 }else {
			 imgUrl = FileUtility.getFileURL(uids[0], 2);
		 }
        return imgUrl;
    }

    /**
     * Returns null, not an empty array, when resource is empty; "a|x;b|y" gives two URLs, built
     * from a and b. A null resource makes the equals call throw.
     */
    public String[] getSmallUrlList(){
        String[] urlList = null;
        if (!resource.equals("")) {
            if (!resource.contains(";")) {
                urlList = new String[1];
                urlList[0] = getSmallUrl(resource);
            } else {
                String[] pids = resource.split(";");
                urlList = new String[pids.length];

                for (int i = 0; i < pids.length; i++) {
                    urlList[i] = getSmallUrl(pids[i]);
                }
            }
        }
        return urlList;
    }

    /**
     * Uses the first "|" field of the whole resource, always with 2, whatever the type. "v|p"
     * gives the URL for v, and an empty resource gives "".
     */
    public String getVideoCut() {
        String url = "";
        if (!resource.equals("")) {
            String uuid = resource.split("\\|")[0];
            url = FileUtility.getFileURL(uuid, 2);
        }
        return url;
    }

}
