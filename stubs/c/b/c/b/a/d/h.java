package c.b.c.b.a.d;

import java.util.List;

/** Stand-in for a Google Drive file list (outside code). */
public class h {
    private final List<g> _files;

    public h(final List<g> files){
        _files = files;
    }

    public List<g> getFiles(){
        return _files;
    }
}
