<%@ include file="../common/bps_top.jspf" %>
<%@ include file="../common/end_screen.jspf" %>
<jsp:include page="/WEB-INF/views/bps/footer.jsp"/>
