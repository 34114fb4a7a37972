package c.b.c.b.a;

import android.accounts.Account;

import c.b.c.b.a.d.g;
import c.b.c.b.a.d.h;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Google Drive client (its server can't be reached here): a small working
 * replacement that keeps each account's files in memory. "root" is each Drive's root; a parent
 * id that names no folder fails with an IOException, as the server's "not found" does, and a
 * request whose credential has selected no account fails with b_2.
 */
public class a_2 {
    private static final HashMap<String, ArrayList<g>> _drives = new HashMap<>();
    private static final Pattern PARENT_QUERY = Pattern.compile("'([^']*)' in parents");
    private static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";

    private final c.b.c.a.b.d.a.b.a.a_2 _credential;

    a_2(final c.b.c.a.b.d.a.b.a.a_2 credential){
        _credential = credential;
    }

    public static class b_2 {
        private final c.b.c.a.b.d.a.b.a.a_2 _credential;

        public b_2(final c.b.c.a.a.a.b.a_2 transport, final c.b.c.a.d.j.a_2 jsonFactory, final c.b.c.a.b.d.a.b.a.a_2 credential){
            _credential = credential;
        }

        public b_2 setApplicationName(final String applicationName){
            return this;
        }

        public a_2 build(){
            return new a_2(_credential);
        }
    }

    public Files files(){
        return new Files();
    }

    /** The files of the selected account, once each of the parents is found to be "root" or one of its folders. */
    private ArrayList<g> drive(final Iterable<String> parents) throws IOException {
        final Account account = _credential.getSelectedAccount();
        if(account == null){
            throw new c.b.c.a.b.d.a.b.a.b_2("No account is selected.");
        }
        final ArrayList<g> files = _drives.computeIfAbsent(account.name, name -> new ArrayList<>());
        for(String parent: parents){
            boolean found = parent.equals("root");
            for(g file: files){
                found |= file.getId().equals(parent) && FOLDER_MIME_TYPE.equals(file.getMimeType());
            }
            if(!found){
                throw new IOException("File not found: " + parent);
            }
        }
        return files;
    }

    public class Files {
        public List list(){
            return new List();
        }

        public Create create(final g metadata){
            return new Create(metadata, null);
        }

        public Create create(final g metadata, final c.b.c.a.c.d content){
            return new Create(metadata, content);
        }

        public class List {
            private String _q = "";

            public List setFields(final String fields){
                return this;
            }

            public List setQ(final String q){
                _q = q;
                return this;
            }

            public List setSpaces(final String spaces){
                return this;
            }

            public h execute() throws IOException {
                final Matcher matcher = PARENT_QUERY.matcher(_q);
                if(!matcher.find()){
                    throw new IOException("Invalid query: " + _q);
                }
                final String parent = matcher.group(1);
                final ArrayList<g> result = new ArrayList<>();
                synchronized (_drives) {
                    for(g file: drive(java.util.Collections.singletonList(parent))){
                        if(file.getParents().contains(parent)){
                            result.add(file);
                        }
                    }
                }
                return new h(result);
            }
        }

        public class Create {
            private final g _metadata;
            private final c.b.c.a.c.d _content;

            Create(final g metadata, final c.b.c.a.c.d content){
                _metadata = metadata;
                _content = content;
            }

            public Create setFields(final String fields){
                return this;
            }

            public g execute() throws IOException {
                synchronized (_drives) {
                    final ArrayList<g> files = drive(_metadata.getParents());
                    final String id = UUID.randomUUID().toString();
                    _metadata.setId(id)
                            .setWebViewLink("https://drive.google.com/open?id=" + id)
                            .setContent(_content == null ? null : _content._content);
                    files.add(_metadata);
                    return _metadata;
                }
            }
        }
    }
}
