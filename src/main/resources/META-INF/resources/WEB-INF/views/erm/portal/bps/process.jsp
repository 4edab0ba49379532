<%@ include file="../common/bps_top.jspf" %>
<%@ include file="../common/process.jspf" %>
<jsp:include page="/WEB-INF/views/bps/footer.jsp"/>
