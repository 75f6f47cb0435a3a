// Stand-in for the online "parse_bookmarks" plugin (key root/week_update/plugin_parse_bookmarks):
// pinned by the bookmark import page, it reads a Netscape bookmark file. parseBookmarkNode builds
// {folder_name, bookmarks:[{title, url, create_time} | folder]} from the DL/DT/H3/A tree and
// parseLinkList flattens it into [{title, url, path, create_time}] with the folder path.
function parseBookmarkNode(node, bookmark) {
    bookmark.bookmarks = bookmark.bookmarks || [];
    var children = node.children || [];
    for (var i = 0; i < children.length; i++) {
        var child = children[i];
        var tag = child.tagName;
        if (tag === "A") {
            var added = child.getAttribute("ADD_DATE");
            bookmark.bookmarks.push({title: child.textContent, url: child.getAttribute("HREF"),
                create_time: added ? String(parseInt(added, 10) * 1000) : null});
        } else if (tag === "H3") {
            var folder = {folder_name: child.textContent, bookmarks: []};
            var list = child.nextElementSibling;
            while (list && list.tagName !== "DL") {
                list = list.nextElementSibling;
            }
            if (list) {
                parseBookmarkNode(list, folder);
                child.parentNode.removeChild(list);
            }
            bookmark.bookmarks.push(folder);
        } else {
            parseBookmarkNode(child, bookmark);
        }
    }
}

function parseLinkList(path, bookmarks, links) {
    for (var i = 0; bookmarks && i < bookmarks.length; i++) {
        var item = bookmarks[i];
        if (item.url) {
            links.push({title: item.title, url: item.url, path: path || "", create_time: item.create_time});
        } else {
            parseLinkList(path ? path + "/" + item.folder_name : item.folder_name, item.bookmarks, links);
        }
    }
}
