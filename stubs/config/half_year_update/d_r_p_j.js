// Stand-in for the online reader parse script (key root/half_year_update/d_r_p_j): run in a page,
// it takes the page's readable text and hands it to the app through SQ_PARSER_CONTEXT as a
// ReaderModel {status, contents[{pageTitle, pageUrl, bodyHTML}]}.
(function () {
    var model = {};
    try {
        model = JSON.parse(SQ_PARSER_CONTEXT.getContextData(location.href) || "{}") || {};
    } catch (e) {
    }
    var root = document.querySelector("article") || document.querySelector("#content") || document.body;
    model.status = 2;
    model.contents = [{pageTitle: document.title, pageUrl: location.href, bodyHTML: root ? root.innerHTML : ""}];
    SQ_PARSER_CONTEXT.setContextData(JSON.stringify(model), location.href);
    SQ_PARSER_CONTEXT.onLoadResult(true);
})();
