<%@ include file="../common/bps_top.jspf" %>
<%@ include file="../common/list.jspf" %>
<jsp:include page="/WEB-INF/views/bps/footer.jsp"/>
