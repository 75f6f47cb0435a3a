// Stand-in for the online catalog parse script (key root/half_year_update/d_c_p_j): run in a
// catalog page, it lists the page's links as chapters and hands a CategoryModel
// {firstPageURL, firstPageTitle, chapterModelList[{pageURL, chapterModelList[{chapterTitle, href}]}]}
// to the app through SQ_PARSER_CONTEXT.
(function () {
    var items = [];
    var links = document.querySelectorAll("a[href]");
    for (var i = 0; i < links.length; i++) {
        var title = (links[i].textContent || "").trim();
        if (title) {
            items.push({chapterTitle: title, href: links[i].href});
        }
    }
    var model = {firstPageURL: location.href, firstPageTitle: document.title, status: 2,
        chapterModelList: [{pageURL: location.href, chapterModelList: items}]};
    SQ_PARSER_CONTEXT.setContextData(JSON.stringify(model), location.href);
    SQ_PARSER_CONTEXT.onLoadResult(true);
})();
