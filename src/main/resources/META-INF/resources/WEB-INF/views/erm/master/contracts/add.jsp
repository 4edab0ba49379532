<%@ include file="../taglibs.jspf" %>
<c:set var="titleKey" value="erm.pages.master.add"/>
<%@ include file="../head.jspf" %>
<%@ include file="form.jspf" %>
<jsp:include page="/WEB-INF/views/bps/footer.jsp"/>
