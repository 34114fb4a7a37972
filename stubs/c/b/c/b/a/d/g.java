package c.b.c.b.a.d;

import java.util.List;

/** Stand-in for a Google Drive file's metadata (outside code), with the content it holds. */
public class g {
    private String _id;
    private String _name;
    private String _mimeType;
    private List<String> _parents;
    private Boolean _starred;
    private String _webViewLink;
    private byte[] _content;

    public String getId(){
        return _id;
    }

    public g setId(final String id){
        _id = id;
        return this;
    }

    public String getName(){
        return _name;
    }

    public g setName(final String name){
        _name = name;
        return this;
    }

    public String getMimeType(){
        return _mimeType;
    }

    public g setMimeType(final String mimeType){
        _mimeType = mimeType;
        return this;
    }

    public List<String> getParents(){
        return _parents;
    }

    public g setParents(final List<String> parents){
        _parents = parents;
        return this;
    }

    public g setStarred(final Boolean starred){
        _starred = starred;
        return this;
    }

    public String getWebViewLink(){
        return _webViewLink;
    }

    public g setWebViewLink(final String webViewLink){
        _webViewLink = webViewLink;
        return this;
    }

    public byte[] getContent(){
        return _content;
    }

    public g setContent(final byte[] content){
        _content = content;
        return this;
    }
}
